/*
 * Fixed texts for Sentry event and breadcrumb messages. LoggingManager reads msg and replaces each
 * digit with "#" before sending, so any digit placed in one of these texts would not reach the
 * log.
 */
package com.renvedex.mobile.core.services.transaction

enum class SentryMessages(val msg: String) {
    /**
     * The first four entries name the component where a failure was caught, and the rest describe
     * the failure itself.
     */
    APMTransactionManagerEvent("Caught in APMTransactionManager"),
    PaymentTransactionManagerEvent("Caught in PaymentTransactionManager"),
    ThreeDSecureManagerEvent("Caught in ThreeDSecureManager"),
    RenveDexApiServiceEvent("Caught in RenveDexApiService"),
    MissingUrlParams("Missing URL parameters"),
    WebResourceLoadingError("Web resource loading error"),
    /**
     * formatMessage also uses this text when it receives a null message.
     */
    Unknown("Unknown error"),
    FailedExtractingRequestTypes("Failed to extract request types from given JWT"),
    FailedExtractingReturnUrl("Failed to extract returnUrl from given JWT"),
    JwtEmpty("List of request types in given JWT is empty"),
    NoActivityProvider("No activity provider"),
    NoActivityResultProvider("No activity result provider"),
    CardinalWarning("Cardinal warning"),
    HttpFailure("Http failure"),
    NoBody("Empty body in response"),
    JWTInvalid("Invalid JWT in body"),
    FailedToParseServerResponse("Failed to parse server response"),
    ThreeDInitNull("ThreeDInit null"),
    InitError("Initialization error"),
    CardinalError("Cardinal error"),
    MdNull("Md is null"),
    MdNotTransId("Md is not equal to transactionId"),
    ParesNull("Pares is null"),
    ConsumerSessionIdNull("ConsumerSessionId is null"),
    ValidateResponseNull("validateResponse is null"),
    ValidationResponseErrorCodeNull("validation response errorCode is null"),
    ValidationResponseError("validation response error"),
    InitSessionError("InitializeSession error"),
    APMTransactionError("APMTransaction error"),
    EmptyRequestTypes("List of request types in returned JWT is empty"),
    EmptyBundle("Bundle is empty"),
}
