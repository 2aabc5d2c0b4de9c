package com.ft.newguess.entity;

/**
 * 即时竞猜新闻：与竞猜新闻字段相同，带有正确答案
 */
public class JiShiNews extends News {
}
