/*
 * Builds the composable content for the chat destination: it gets a ChatViewModel from Hilt and
 * shows ChatScreen, whose back action pops the navigation back stack.
 */
package store.baniyas.core.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import store.baniyas.features.chatbot.ui.screens.ChatScreen
import store.baniyas.features.chatbot.viewmodel.ChatViewModel

/**
 * Returns a lambda instead of drawing UI itself, so the caller can hand it to a destination and it
 * runs only when that destination is composed.
 */
@Suppress("FunctionName")
internal fun ChatRouteContent(
    navController: NavHostController
): @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    val viewModel: ChatViewModel = hiltViewModel()
    ChatScreen(
        viewModel = viewModel,
        onBackClick = {
            navController.popBackStack()
        }
    )
}
