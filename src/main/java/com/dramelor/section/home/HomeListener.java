/*
 * Declares an empty interface; implementing it requires no methods and adds no behavior.
 */
package com.dramelor.section.home;

public interface HomeListener {
}
