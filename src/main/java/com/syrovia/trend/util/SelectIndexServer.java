/*
 * Declares one method that maps index input and a server count to an int.
 */
package com.syrovia.trend.util;

import com.syrovia.trend.work.index.IndexDataSetInput;

public interface SelectIndexServer
{
	public int getServerNum(IndexDataSetInput indexData, int serverCount);
}
