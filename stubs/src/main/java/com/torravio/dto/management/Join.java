// Stand-in for the host framework's table join (Join); opaque, only copied.
package com.torravio.dto.management;

public class Join {
}
