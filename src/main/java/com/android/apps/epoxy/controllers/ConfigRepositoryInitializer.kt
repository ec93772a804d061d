package com.android.apps.epoxy.controllers

import com.android.apps.repository.config.ConfigRepository

object ConfigRepositoryInitializer : () -> ConfigRepository {
    override fun invoke() = ConfigRepository.getInstance()
}
