/*
 * Declares an empty class with no fields or methods.
 */
package com.torvonor.campusshopping.bean;

public class FloorInfo {
}
