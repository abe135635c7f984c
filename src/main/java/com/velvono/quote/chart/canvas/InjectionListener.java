/*
 * Getter and setter contract for exchanging an InjectionObject with an implementer.
 */
package com.velvono.quote.chart.canvas;

public interface InjectionListener {
    InjectionObject getInjectionObject();
    void setInjectionObject(InjectionObject injectionObject);
}
