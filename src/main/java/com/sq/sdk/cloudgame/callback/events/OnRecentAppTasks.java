/*
 * Event holder with a single public int id and no behavior.
 */
package com.sq.sdk.cloudgame.callback.events;

/**
 * 读取最近任务列表
 */
public class OnRecentAppTasks {
    public int id;
}
