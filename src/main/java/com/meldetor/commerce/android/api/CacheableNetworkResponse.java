package com.meldetor.commerce.android.api;

import com.meldetor.commerce.android.data.DataSourceType;

import java.io.Serializable;

/**
 * A response that is kept in the LocalCache and remembers where it was read from.
 */
public class CacheableNetworkResponse implements Serializable {

	private static final long serialVersionUID = 4120945612315863502L;
	private DataSourceType dataSourceType;

	public DataSourceType getDataSourceType() {
		return dataSourceType;
	}

	public void setDataSourceType(DataSourceType dataSourceType) {
		this.dataSourceType = dataSourceType;
	}
}
