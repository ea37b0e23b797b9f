package com.tortelor.mobile.security;

/**
 * The network service of the analytics components; AppComponents makes one on first use.
 */
class NetworkService {
}
