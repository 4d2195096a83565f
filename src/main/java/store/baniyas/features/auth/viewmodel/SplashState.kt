/*
 * The three outcomes the splash screen waits on before navigating.
 */
package store.baniyas.features.auth.viewmodel

sealed interface SplashState {
    object Loading : SplashState
    object Authenticated : SplashState
    object Unauthenticated : SplashState
}
