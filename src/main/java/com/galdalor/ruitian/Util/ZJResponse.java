package com.galdalor.ruitian.Util;

import java.util.List;

/**
 * Answer of every web service call: Code 0 is success, Desc the message, Result one value and
 * Results a list.
 */
public class ZJResponse<T> {
    private Integer Code;
    private String Desc;
    private T Result;
    private List<T> Results;

    public Integer getCode() {
        return Code;
    }

    public String getDesc() {
        return Desc;
    }

    public T getResult() {
        return Result;
    }

    /**
     * The element type follows the assignment target, because some callers declare the response
     * as ZJResponse<List<X>> while parsing it as ZJResponse<X>.
     */
    @SuppressWarnings("unchecked")
    public <E> List<E> getResults() {
        return (List<E>) Results;
    }
}
