package com.mitevan.view.buycredit.renvedex.entities

/**
 * This is a generic interface for the two payloads
 */
interface PayLoad
