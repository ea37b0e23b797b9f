/*
 * Declares an empty, final, package-private class that has no members.
 */
package com.tortelor.mobile.security;

final class ArrayFunctions {

}
