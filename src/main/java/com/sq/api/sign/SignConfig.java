package com.sq.api.sign;

/**
 * 签名配置类
 */
public class SignConfig {

}
