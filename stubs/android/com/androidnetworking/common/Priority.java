// Stand-in for Fast Android Networking's request priority.
package com.androidnetworking.common;

public enum Priority {
    MEDIUM
}
