/*
 * Declares myself_pager, an empty public class without any fields or methods.
 */
package com.example.hyairclass.mainfragment;

public class myself_pager {
}
