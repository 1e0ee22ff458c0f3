package com.evdedex.lpdatepicker.calendar.views;

/**
 * How a day of the date picker is drawn.
 */
public final class DateViewState {

    private DateViewState() {
    }

    public enum State { START, START_END_SAME, END, MIDDLE, SELECTABLE, DISABLE, HIDDEN }
}
