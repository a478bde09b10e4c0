package com.drasavel.model;

/**
 * An answer with no data.
 */
public class Empty {
}
