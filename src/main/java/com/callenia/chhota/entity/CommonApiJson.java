package com.callenia.chhota.entity;

/**
 * Body of every stats server response.
 */
public class CommonApiJson {
}
