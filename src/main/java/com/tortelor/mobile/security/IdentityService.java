package com.tortelor.mobile.security;

/**
 * The identity service of the analytics components; AppComponents makes one on first use.
 */
class IdentityService {
}
