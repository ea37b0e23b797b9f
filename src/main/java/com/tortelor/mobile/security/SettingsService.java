package com.tortelor.mobile.security;

/**
 * The settings service of the analytics components; AppComponents makes one on first use.
 */
class SettingsService {
}
