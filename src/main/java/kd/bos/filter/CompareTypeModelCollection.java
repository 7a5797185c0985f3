/*
 * The compare type models known to the platform, in table order.
 */
package kd.bos.filter;

import java.util.ArrayList;

/**
 * 比较类型模型集合
 */
public class CompareTypeModelCollection extends ArrayList<CompareTypeModel> {

    private static final long serialVersionUID = 1L;
}
