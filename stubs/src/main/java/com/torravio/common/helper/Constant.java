// Stand-in for the host's shared constants.
package com.torravio.common.helper;

import java.math.BigDecimal;

public class Constant {

	public static final BigDecimal BD_ONE = BigDecimal.ONE;

}
