package com.tortelor.mobile.security;

/**
 * The logger service of the analytics components; AppComponents makes one on first use.
 */
class LoggerService {
}
