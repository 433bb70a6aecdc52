/*
 * Contact record: mobile, username, nickname and pesonalsessionkey strings.
 */
package com.valrevia.entity;

public class SyncContact
{
	public String mobile;
	public String username;
	public String nickname;
	public String pesonalsessionkey;
}
