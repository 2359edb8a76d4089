package com.youzan.mobile.zanim.model;

import kotlin.Metadata;
import org.jetbrains.annotations.NotNull;

@Metadata(
   mv = {1, 1, 10},
   bv = {1, 0, 2},
   k = 2,
   d1 = {"\0\u000e\n\0\n\u0002\u0010\u000b\n\0\n\u0002\u0010\u000e\n\0\u001a\u000e\u0010\0\u001a\u00020\u00012\u0006\u0010\u0002\u001a\u00020\u0003\u00a8\u0006\u0004"},
   d2 = {"messageNeedShow", "", "type", "", "library_release"}
)
public final class MessageKt {
   public static final boolean messageNeedShow(@NotNull String type) {
      switch (type) {
      case "multicard":
      case "card":
      case "link":
      case "news":
      case "scan":
      case "text":
      case "image":
      case "music":
      case "video":
      case "voice":
      case "location":
         return true;
      default:
         return false;
      }
   }
}
