package com.special.warship.push;

/**
 * Marks the classes that work with the push message keys.
 */
public interface KeyStrInterface {
}
