package com.braveto.w22.utils;

/**
 * The same Retrofit holder as net.RetrofitObject (getInstance() is inherited), under the name
 * the sleep screens import.
 */
public class RetrofitObject extends com.braveto.w22.net.RetrofitObject {
}
