package com.valrevia.base;

/**
 * Store 处理的动作
 */
public class Action {
}
