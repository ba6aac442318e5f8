package com.dramelor.im.model;

/**
 * 一次解析的结果
 */
public class ParseResult {
}
