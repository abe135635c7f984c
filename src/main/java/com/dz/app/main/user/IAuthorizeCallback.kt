/*
 * Receives the single true or false outcome of a BiometricHelper authorization.
 */
package com.dz.app.main.user

interface IAuthorizeCallback {
    fun onAuthorizeResult(isSuccess: Boolean)
}
