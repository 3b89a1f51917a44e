/*
 * Declares four image-load priority levels, listed from IMMEDIATE down to LOW.
 */
package com.dalritra.glide;

/**
 * 图片加载优先级
 */
public enum Priority {

  IMMEDIATE,

  HIGH,


  NORMAL,

  LOW,
}
