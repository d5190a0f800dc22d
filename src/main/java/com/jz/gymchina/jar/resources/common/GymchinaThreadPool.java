package com.jz.gymchina.jar.resources.common;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池
 */
public class GymchinaThreadPool {

    /** 默认线程池(如:后台刷新缓存) */
    public static final ExecutorService defaultThreadPool = Executors.newCachedThreadPool();

}
