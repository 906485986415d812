/*
 * Distinct provider class with no members, so all of its behaviour comes from
 * BaseAppWidgetProvider.
 */
package ru.sellalin.clock;

public class AppWidgetProvider_2x1 extends BaseAppWidgetProvider {

}
