package com.valrevia.entity;

/**
 * All three fields start null; nothing here computes or checks verify and check.
 */
public class EncryptData
{
	//要存储的数据
	public String data;
	//加签验签的相关机制, 有一定数值计算方式
	public String verify;
	// 加入的合法性的校验数据, 有一定数值计算方式
	public String check;
}
