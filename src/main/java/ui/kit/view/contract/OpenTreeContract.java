package ui.kit.view.contract;

import androidx.activity.result.contract.ActivityResultContracts;

/**
 * Picks a folder (a document tree): input is the folder to start in or null, output the picked
 * tree's uri or null.
 */
public class OpenTreeContract extends ActivityResultContracts.OpenDocumentTree {
}
