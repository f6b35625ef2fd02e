// Stand-in for the host framework's table dependence (Dependence); opaque, only copied.
package com.torravio.dto.management;

public class Dependence {
}
