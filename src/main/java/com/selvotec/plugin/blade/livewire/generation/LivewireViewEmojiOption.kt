/*
 * Checkbox option, checked by default, stored under the createLivewireFileComponent.addEmoji key.
 */
package com.selvotec.plugin.blade.livewire.generation

import com.selvotec.plugin.generation.models.options.CheckboxOption

class LivewireViewEmojiOption : CheckboxOption(
    "createLivewireFileComponent.addEmoji",
    "Add ⚡ to the name",
    isChecked = true,
)
