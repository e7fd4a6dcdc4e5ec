/*
 * Inherits all behaviour from RdbServiceFactory without adding or overriding anything.
 */
package com.syrovia.trend.service.rdb.oracle;

import com.syrovia.trend.service.rdb.RdbServiceFactory;

public class OracleServiceFactory extends RdbServiceFactory {
}
