package com.example.ui

/**
 * A message of the AI-chat state the ViewModel holds (chatMessages); it has no screen yet.
 */
data class ChatMessage(
    val role: ChatMessageRole,
    val text: String
)

enum class ChatMessageRole { ASSISTANT }
