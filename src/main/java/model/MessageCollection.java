package model;

import java.util.ArrayList;

/**
 * The messages a dialog payload carries.
 */
public class MessageCollection extends ArrayList<Object> {
}
