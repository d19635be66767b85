/*
 * Installs the given certificate pinner on an OkHttp builder and returns the same builder, so the
 * call can be chained.
 */
package com.renvedex.mobile.core.services.api

import okhttp3.CertificatePinner
import okhttp3.OkHttpClient

internal fun OkHttpClient.Builder.applyPinning(
    pinner: CertificatePinner,
): OkHttpClient.Builder = this.certificatePinner(pinner)
