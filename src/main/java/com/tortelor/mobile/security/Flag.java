package com.tortelor.mobile.security;

/**
 * Common type for typed flag readers.
 */
public class Flag<T>
{
}
