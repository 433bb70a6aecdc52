/*
 * Groups the three server keys: public, card and sign keys.
 */
package com.valrevia.entity;

public class ServerKeyEntity
{
	public String serverPubKey;
	public String serverCardKey;
	public String serverSignKey;
}
