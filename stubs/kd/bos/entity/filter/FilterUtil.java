// Stand-in for the platform's filter helpers: value cleaning and the client form of compare types.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterUtil {
    public static List<String> getValidValues(List<Object> values) {
        List<String> valid = new ArrayList<>();
        if (values != null) {
            for (Object value : values) {
                if (value != null && !value.toString().trim().isEmpty()) {
                    valid.add(value.toString());
                }
            }
        }
        return valid;
    }

    public static List<CompareTypeDto> getCompareTypeDtos(List<CompareType> compareTypes) {
        List<CompareTypeDto> dtos = new ArrayList<>();
        if (compareTypes != null) {
            for (CompareType compareType : compareTypes) {
                dtos.add(new CompareTypeDto(compareType));
            }
        }
        return dtos;
    }
}
