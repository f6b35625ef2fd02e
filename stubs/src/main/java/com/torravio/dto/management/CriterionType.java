// Stand-in for the host framework's criterion kind (CriterionType).
package com.torravio.dto.management;

public enum CriterionType {
	NORMAL, JOIN
}
