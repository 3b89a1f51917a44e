package cn.uc.paysdk.common.utils;

import java.util.LinkedList;

/**
 * 定长队列: 超过上限时丢弃最早加入的元素
 */
public class LimitQueue<E> extends LinkedList<E> {
    private final int limit;

    public LimitQueue(int limit) {
        this.limit = limit;
    }

    @Override
    public boolean add(E e) {
        super.add(e);
        while (size() > limit) {
            poll();
        }
        return true;
    }
}
