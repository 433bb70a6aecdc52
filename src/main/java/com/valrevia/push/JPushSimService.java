/*
 * Subclasses the JPush common service without adding any members, so the SDK's behaviour is used
 * unchanged.
 */
package com.valrevia.push;

import cn.jpush.android.service.JCommonService;

public class JPushSimService extends JCommonService {
}
