package com.tortelor.mobile.security;

/**
 * The crypto service of the analytics components; AppComponents makes one on first use.
 */
class CryptoService {
}
