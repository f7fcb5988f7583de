/*
 * Empty class whose package-private constructor allows creation only inside this package.
 */
package com.braveto.w22.activity;

public class SwitchHelper {

    SwitchHelper() {
    }
}
