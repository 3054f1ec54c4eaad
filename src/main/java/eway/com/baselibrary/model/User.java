package eway.com.baselibrary.model;

/**
 * 当前用户
 */
public class User {
}
