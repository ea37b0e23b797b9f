package com.tortelor.mobile.security;

/**
 * The configuration service of the analytics components; AppComponents makes one on first use.
 */
class ConfigService {
}
