package lifecycle.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewmodel.CreationExtras

/**
 * Набор данных, которые будут использоваться в [ViewModelFactory]
 *
 * Это можно расценивать как пару "класс V" и лямбда, которая создает [ViewModel] этого класса.
 */
internal class InitializerEntry<T : ViewModel>(
    internal val modelClass: Class<T>,
    internal val initializer: CreationExtras.() -> T
)
