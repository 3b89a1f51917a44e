package com.hy.trading.callback

/**
 *
 * 初始化
 */
interface InitCallback : BaseCallback {}
