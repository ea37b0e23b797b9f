package com.tortelor.mobile.security;

/**
 * The authentication service of the analytics components; AppComponents makes one on first use.
 */
class AuthService {
}
