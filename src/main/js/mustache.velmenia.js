/*
 * The app's own step on top of mustache.js (appended to assets/test/mustache.js by the build):
 * PdfActivity loads a record's print template as the page, then calls
 * Mustache.velmenia(item, pdf, lang, endpoint, config); this fills the page with those values.
 */
Mustache.velmenia = function (item, pdf, lang, endpoint, config) {
  var view = {item: item, pdf: pdf, lang: lang, endpoint: endpoint, config: config};
  document.title = Mustache.render(document.title, view);
  document.body.innerHTML = Mustache.render(document.body.innerHTML, view);
};
