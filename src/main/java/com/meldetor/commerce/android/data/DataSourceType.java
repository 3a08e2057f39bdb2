/*
 * Labels where loaded data came from: the network or the local cache.
 */
package com.meldetor.commerce.android.data;

public enum DataSourceType {

    Network, LocalCache

}
