package com.garnelor.dlna.service;

/**
 * Posted on RxEventBus by DMCService once its start has run.
 */
public class NoticeByDMCEnd {
}
